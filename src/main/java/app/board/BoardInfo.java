package app.board;

/**
 * Defaults apply until changed: 20 items per page, a three-unit new-badge period, empty strings
 * and resource id 0.
 */
public class BoardInfo {
    // 카테고리 이름
    public String category = "";
    // 한 페이지 목록수
    public long listSize = 20;
    // 본문 포함 여부
    public boolean includeBody = false;
    // new 뱃지 표시기간
    public int newMarkTerm = 3;
    // PC 모드 여부
    public boolean pcView = false;
    // 헤더 제목
    public String headerTitle = "";
    // 헤더 이미지
    public int headerResId = 0;

    public BoardInfo() {
    }

    /**
     * Only the category is set; every other field keeps its default.
     */
    public BoardInfo(final String entity) {
        category = entity;
    }

    @Override
    public String toString() {
        return "BoardInfo [category=" + category + ", listSize=" + listSize + ", includeBody=" + includeBody
                + ", newMarkTerm=" + newMarkTerm + ", pcView=" + pcView + ", headerTitle=" + headerTitle + ", headerResId="
                + headerResId + "]";
    }

}
