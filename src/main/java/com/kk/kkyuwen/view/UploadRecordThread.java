package com.kk.kkyuwen.view;

import com.kk.kkyuwen.net.FileUploader;
import com.kk.kkyuwen.util.UserManager;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Uploads the take off the main thread; the uploader reports through the owner's UploadCallback.
 */
class UploadRecordThread extends Thread {

    /** The speed the timeout prompt expects, in bytes a second. */
    private static final int EXPECTED_SPEED = 10 * 1024;

    final VoiceUploader owner;

    UploadRecordThread(VoiceUploader owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.uploadStartTime = System.currentTimeMillis();
        // Seconds the file takes at the expected speed; the prompt comes after three times that.
        owner.speedBase = (int) (new File(owner.recordInfo.localFile).length() / EXPECTED_SPEED);
        owner.uploader.setListener(owner.uploadCallback);
        owner.startProgressTimer();
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put(FileUploader.PART_VNAME, owner.recordInfo.rename == null ? "" : owner.recordInfo.rename);
        params.put(FileUploader.PART_KEWEN, String.valueOf(owner.recordInfo.mKewenId));
        params.put(FileUploader.PART_TOKEN, UserManager.getUserToken());
        owner.uploader.upload(owner.uploadUrl, owner.recordInfo.localFile, params);
    }
}
