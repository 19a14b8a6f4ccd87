/*
 * Names the message kinds passed between SDK and client: session, IP, payment and auth, plus
 * recording, capture and upload requests and results.
 */
package com.baidu.operationsdk.commonlib;

public enum OperationAction {
    CLOUD_LOGIN,
    CLOUD_LOGOUT,
    CLOUD_UPDATE_CLIENT_IP,
    CLIENT_PAY,
    CLIENT_AUTH,
    AUTOBOX,
    START_RECORD,
    PAUSE_RECORD,
    RESUME_RECORD,
    STOP_RECORD,
    START_CAPTURE,
    UPLOAD_VIDEO,
    UPLOAD_IMAGE,
    RECORD_RESULT,
    CAPTURE_RESULT,
    UPLOAD_VIDEO_RESULT,
    UPLOAD_IMAGE_RESULT,
    UPLOAD_VIDEO_THUMB,
    VIDEO_THUMB_RESULT,
    INIT_RECORDER
}
