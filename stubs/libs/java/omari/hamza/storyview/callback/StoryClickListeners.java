// Stand-in for omari.hamza.storyview.callback.StoryClickListeners (story viewer library, not served by any registry).
package omari.hamza.storyview.callback;

public interface StoryClickListeners {
    void onDescriptionClickListener(int position);

    void onTitleIconClickListener(int position);
}
