/*
 * Rows compare and hash by all five public fields with null-safe checks, so two rows are equal
 * only when their hit counts match too.
 */
package au.com.fenratro.library.models;

/**
 * A single analytics row: either a screen hit or an event, together with its hit count.
 */
public class AnalyticsRow {
    public String screenName;
    public String category;
    public String action;
    public String label;
    public int hitCount;

    /**
     * Screen-hit form: category, action and label stay null.
     */
    public AnalyticsRow(String screenName, int hitCount) {
        this.screenName = screenName;
        this.hitCount = hitCount;
    }

    /**
     * Event form: screenName stays null.
     */
    public AnalyticsRow(String category, String action, String label, int hitCount) {
        this.category = category;
        this.action = action;
        this.label = label;
        this.hitCount = hitCount;
    }

    @Override
    public String toString() {
        return String.format("ScreenName: %s, Category: %s, Action: %s, Label: %s, hitCount: %d", screenName, category, action, label, hitCount);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AnalyticsRow that = (AnalyticsRow) o;

        // The count is part of equality, so the same event with counts 3 and 4 gives two unequal
        // rows.
        if (hitCount != that.hitCount) return false;
        if (action != null ? !action.equals(that.action) : that.action != null) return false;
        if (category != null ? !category.equals(that.category) : that.category != null) return false;
        if (label != null ? !label.equals(that.label) : that.label != null) return false;
        if (screenName != null ? !screenName.equals(that.screenName) : that.screenName != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the 31-multiplier scheme over the same fields as equals, so equal rows get equal
        // hashes. The fields are public and mutable, so changing one after the row is put in a
        // HashSet or used as a HashMap key makes it unfindable there.
        int result = screenName != null ? screenName.hashCode() : 0;
        result = 31 * result + (category != null ? category.hashCode() : 0);
        result = 31 * result + (action != null ? action.hashCode() : 0);
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + hitCount;
        return result;
    }
}
