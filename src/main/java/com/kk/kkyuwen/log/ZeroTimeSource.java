package com.kk.kkyuwen.log;

import com.yy.hiidostatis.a.o;

/**
 * Always reports a value of zero to the Hiido SDK.
 */
final class ZeroTimeSource implements o {
	/**
	 * Returns 0 on every call.
	 */
	@Override
	public long a() {
		return 0L;
	}
}
