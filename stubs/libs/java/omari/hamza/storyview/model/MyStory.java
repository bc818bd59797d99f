// Stand-in for omari.hamza.storyview.model.MyStory (story viewer library, not served by any registry).
package omari.hamza.storyview.model;

public class MyStory {
    private final String url;
    private final String description;

    public MyStory(String url, String date, String description) {
        this.url = url;
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }
}
