/*
 * Runs on the uploader's thread, so each report becomes a message on the owner's uiHandler and the
 * UI is touched only there. Success and failure are also logged with the upload's start and end
 * times.
 */
package com.kk.kkyuwen.view;

import android.os.Message;

import com.kk.kkyuwen.net.FileUploader;
import com.kk.kkyuwen.net.bean.UploadResultResp;

/**
 * Relays the uploader's reports, from its thread, to the owner's ui handler, and logs the result.
 */
class UploadCallback implements FileUploader.UploadListener {

    final VoiceUploader owner;

    UploadCallback(VoiceUploader owner) {
        this.owner = owner;
    }

    @Override
    public void onUploadStatus(int status, long responed, long total, int errorCode) {
        switch (status) {
            case STATUS_PROGRESS:
                // The percent is computed in long before the cast: 512 of 2048 bytes gives 51200 /
                // 2048 = 25.
                owner.uiHandler.obtainMessage(STATUS_PROGRESS, (int) (responed * 100 / total), 0).sendToTarget();
                break;
            case STATUS_SUCCESS:
                owner.uiHandler.sendEmptyMessage(STATUS_SUCCESS);
                owner.logUploadResult(owner.recordInfo, owner.uploadStartTime, System.currentTimeMillis(), 1);
                break;
            case STATUS_FAILURE:
                owner.uiHandler.obtainMessage(STATUS_FAILURE, errorCode).sendToTarget();
                // Result code 1 marks success, 3 a missing file and 2 any other failure.
                owner.logUploadResult(owner.recordInfo, owner.uploadStartTime, System.currentTimeMillis(),
                        errorCode == ERROR_FILE_NOT_FOUND ? 3 : 2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResponseData(UploadResultResp.UploadResp result) {
        owner.uiHandler.obtainMessage(VoiceUploader.MSG_UPLOAD_RESULT, result).sendToTarget();
    }
}
