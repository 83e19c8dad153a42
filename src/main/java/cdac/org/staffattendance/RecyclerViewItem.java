/*
 * An item holding a drawable id, a name and a price. Only the name has a getter, which DashAdapter
 * uses as its row titles.
 */
package cdac.org.staffattendance;

public class RecyclerViewItem {

    private int drawableId;
    private String name;
    private String price;

    public RecyclerViewItem(int drawableId, String name, String price) {
        this.drawableId = drawableId;
        this.name = name;
        this.price = price;
    }

    public String getName() {
        return name;
    }
}
