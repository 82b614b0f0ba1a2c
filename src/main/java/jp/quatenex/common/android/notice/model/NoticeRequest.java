package jp.quatenex.common.android.notice.model;

import app.notice3.NoticeType;

import java.util.List;

/**
 * Options of a notice request: the notice types to show, or null for all.
 */
public class NoticeRequest {

    public List<NoticeType> types;
}
