/*
 * Two possible user answers, LATER and DONT_SHOW_AGAIN, carrying no further data.
 */
package jp.quatenex.common.android.notice.model;

public enum UserChoice {
    LATER, DONT_SHOW_AGAIN
}
