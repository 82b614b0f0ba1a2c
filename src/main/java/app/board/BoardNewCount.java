/*
 * Holds a single mutable int count, exposed both as a public field and through a getter and
 * setter.
 */
package app.board;

public class BoardNewCount {

    public int newCount;

    public int getNewCount() {
        return newCount;
    }

    public void setNewCount(int newCount) {
        this.newCount = newCount;
    }

    @Override
    public String toString() {
        return "BoardNewCount [newCount=" + newCount + "]";
    }

}
