/*
 * Holds a list entry's id, name, page and url, plus a count that can be changed after
 * construction.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

public class ModelList {


    /**
     * The constructor never sets this field, so it reads -1 until setListCount is called. It is
     * the only field with a setter.
     */
    private int list_count = -1;
    /**
     * OnboardingManager.findToolTarget compares this id with each tool's itemId to find that
     * tool's grid cell.
     */
    private int list_id;

    public int getListCount() {
        return list_count;
    }

    public void setListCount(int list_count) {
        this.list_count = list_count;
    }

    private String list_name;
    private int list_page;
    private String List_url;

    public ModelList(int list_id, String list_name, int list_page, String list_url) {
        this.list_id = list_id;
        this.list_name = list_name;
        this.list_page = list_page;
        this.List_url = list_url;
    }

    public int getList_id() {
        return list_id;
    }

    public String getList_name() {
        return list_name;
    }

    public int getList_page() {
        return list_page;
    }

    public String getList_url() {
        return List_url;
    }
}
