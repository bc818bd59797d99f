/*
 * Holds one schedule entry: an id, a day value, a name and a bell value. All four are set once in
 * the constructor and then only read through getters.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

public class ModelCurriculum {

    private int _id;
    private int day;
    private String name;
    private int bell;

    public int get_id() {
        return _id;
    }

    public int getDay() {
        return day;
    }

    public String getName() {
        return name;
    }

    public int getBell() {
        return bell;
    }

    public ModelCurriculum(int _id, int day, String name, int bell) {
        this._id = _id;
        this.day = day;
        this.name = name;
        this.bell = bell;

    }

}
