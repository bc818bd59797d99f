/*
 * Holds one teacher's id, name, image, city and teacher_mini_txt values. The constructor sets all
 * five and the class has no setters, so each getter returns its constructor argument unchanged.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

public class ModelTeachers {
    public ModelTeachers(int teacher_id, String teacher_name, String teacher_image, String teacher_city, String teacher_mini_txt) {
        this.teacher_id = teacher_id;
        this.teacher_name = teacher_name;
        this.teacher_image = teacher_image;
        this.teacher_city = teacher_city;
        this.teacher_mini_txt = teacher_mini_txt;
    }

    private int teacher_id;
    private String teacher_name;
    /**
     * This is a plain String. Nothing here loads, checks or resolves the image value it refers to.
     */
    private String teacher_image;
    private String teacher_city;
    private String teacher_mini_txt;

    public int getTeacher_id() {
        return teacher_id;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public String getTeacher_image() {
        return teacher_image;
    }

    public String getTeacher_city() {
        return teacher_city;
    }

    public String getTeacher_mini_txt() {
        return teacher_mini_txt;
    }
}
