package jp.quatenex.common.android.notice.model;

/**
 * Service type: LINE uses the first host set of NoticeUrls, LINE3RD the "ext" set.
 */
public enum ServiceType {
    LINE, LINE3RD
}
