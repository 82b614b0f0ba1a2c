package app.notice3;

/**
 * A version rule of a notice: "le", "eq" or "ge" against value.
 */
public class NoticeTarget {

    public TargetType targetType;
    public String value;
    public String condition;

    /**
     * Any type other than appVer is an OS version target.
     */
    public void setType(String type) {
        targetType = TargetType.appVer.name().equals(type) ? TargetType.appVer : TargetType.osVer;
    }

    public TargetType getTargetType() {
        return targetType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }
}
