package app.notice3;

/**
 * Notice kinds, named as the server writes them.
 */
public enum NoticeType {
    maintenance, update, forceupdate, system, page, banner
}
