// Stand-in for omari.hamza.storyview.StoryView (story viewer library, not served by any registry):
// a full-screen dialog showing the stories one after another, on a timer and on tap.
package omari.hamza.storyview;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import omari.hamza.storyview.callback.OnStoryChangedCallback;
import omari.hamza.storyview.callback.StoryClickListeners;
import omari.hamza.storyview.model.MyStory;

public class StoryView extends DialogFragment {
    private FragmentManager manager;
    private ArrayList<MyStory> stories;
    private long duration;
    private int index;
    private boolean rtl;
    private StoryClickListeners clickListeners;
    private OnStoryChangedCallback changedCallback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageView image;
    private TextView description;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            index++;
            showCurrent();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    /**
     * The library's dialog draws a progress bar for each story and a title header with an icon;
     * this stub builds only an image over a description, so onTitleIconClickListener is never
     * called.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);
        if (rtl)
            root.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        image = new ImageView(getContext());
        // In this stub a tap anywhere on the image only skips forward to the next story, and
        // holding it does not pause the timer.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(next);
                next.run();
            }
        });
        root.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        description = new TextView(getContext());
        description.setTextColor(Color.WHITE);
        description.setPadding(32, 32, 32, 32);
        description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListeners != null)
                    clickListeners.onDescriptionClickListener(index);
            }
        });
        root.addView(description);
        showCurrent();
        return root;
    }

    private void showCurrent() {
        if (index >= stories.size()) {
            dismissAllowingStateLoss();
            return;
        }
        MyStory story = stories.get(index);
        Picasso.with(getContext()).load(story.getUrl()).into(image);
        description.setText(story.getDescription());
        if (changedCallback != null)
            changedCallback.storyChanged(index);
        // Each story here waits the same fixed duration, with nothing on screen to show how much
        // of it is left.
        handler.postDelayed(next, duration);
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(next);
        super.onDestroyView();
    }

    public void show() {
        show(manager, "story");
    }

    public static class Builder {
        private final StoryView view = new StoryView();

        public Builder(FragmentManager manager) {
            view.manager = manager;
        }

        public Builder setStoriesList(ArrayList<MyStory> stories) {
            view.stories = stories;
            return this;
        }

        public Builder setStoryDuration(long duration) {
            view.duration = duration;
            return this;
        }

        public Builder setStoryClickListeners(StoryClickListeners listeners) {
            view.clickListeners = listeners;
            return this;
        }

        public Builder setOnStoryChangedCallback(OnStoryChangedCallback callback) {
            view.changedCallback = callback;
            return this;
        }

        public Builder setStartingIndex(int index) {
            view.index = index;
            return this;
        }

        public Builder setRtl(boolean rtl) {
            view.rtl = rtl;
            return this;
        }

        public StoryView build() {
            return view;
        }
    }
}
