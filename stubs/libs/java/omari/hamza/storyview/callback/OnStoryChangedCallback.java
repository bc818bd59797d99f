// Stand-in for omari.hamza.storyview.callback.OnStoryChangedCallback (story viewer library, not served by any registry).
package omari.hamza.storyview.callback;

public interface OnStoryChangedCallback {
    void storyChanged(int position);
}
