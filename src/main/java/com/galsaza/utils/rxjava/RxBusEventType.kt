package com.galsaza.utils.rxjava

/**
 * 事件类型
 */
enum class RxBusEventType {
    /**
     * Subscribers match on these constants, so renaming or removing one changes which handlers
     * fire.
     */
    EVENT_NEW_VIDEO_PLAY /* 播放视频 */,
    EVENT_UPDATE_VIDEO_STATE, // 视频状态更新
    EVENT_PDA_LOGIN_STATUS    // pda 登录状态
}
