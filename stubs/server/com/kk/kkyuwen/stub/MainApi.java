/*
 * Stand-in for the backend endpoints of the main area: the mine tab's unread counts (pending
 * friend requests from SocialApi's store; no notification source is kept, so msg stays 0).
 */
package com.kk.kkyuwen.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public class MainApi {

    static void register(BackendStub s) {
        s.route("api.example", "/notice/count.do", MainApi::counts);
    }

    static synchronized void counts(HttpExchange ex) throws IOException {
        AccountApi.User me = AccountApi.currentUser(ex);
        if (me == null) {
            AccountApi.answer(ex, -305, "登录已过期", "null");
            return;
        }
        int req = 0;
        synchronized (SocialApi.class) {
            for (SocialApi.Msg m : SocialApi.messages()) {
                req += m.to.equals(me.uid) && m.status == 1 ? 1 : 0;
            }
        }
        AccountApi.answer(ex, 200, "ok", "{\"count\":" + req + ",\"req\":" + req + ",\"msg\":0}");
    }
}
