/*
 * Binds a learning row: the item's name as title and a fixed label, plus a click that opens either
 * online content or the video player. A list_page of 1 sends the list id to
 * ActivityOnlineContentShow with no counting; any other value builds a PlayActivity intent with
 * the URL and, when G.x is false, first spends one unit of the demo_counter_video preference.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Video and online-content rows. Without a purchase, each video spends one of the trial views in
 * the demo_counter_video preference; with none left, DialogBuy opens instead.
 */
public class AdapterLearnList extends AdapterRow<ModelList> {

    public AdapterLearnList(ArrayList<ModelList> arrayList) {
        super(arrayList);
    }

    @Override
    void fill(ViewGroup lytRow, TextView txtRowTitle, TextView txtRowSub, final ModelList item) {
        txtRowTitle.setText(item.getList_name());
        txtRowSub.setText("مشاهده");

        lytRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getList_page() == 1) {
                    Intent intent = new Intent(G.currentActivity, ActivityOnlineContentShow.class);
                    intent.putExtra("ID_CONTENT", item.getList_id());
                    G.currentActivity.startActivity(intent);
                    return;
                }
                Intent intent = new Intent(G.currentActivity, PlayActivity.class);
                intent.putExtra("URL", item.getList_url());
                if (!G.x) {
                    // A missing preference counts as 0, so left becomes -1. Example: a stored 3
                    // gives left 2, which is saved and passed as NUMBER_SHOW; a stored 0 gives -1
                    // and the buy dialog.
                    int left = G.sharedPreferences.getInt("demo_counter_video", 0) - 1;
                    // The counter is left unchanged here and the player is not started.
                    if (left < 0) {
                        DialogBuy dialogBuy = new DialogBuy(G.currentActivity, 0, 0);
                        dialogBuy.show();
                        int width = (int) (G.context.getResources().getDisplayMetrics().widthPixels * 0.9);
                        int height = (int) (G.context.getResources().getDisplayMetrics().heightPixels * 0.9);
                        dialogBuy.getWindow().setLayout(width, height);
                        return;
                    }
                    SharedPreferences.Editor editor = G.sharedPreferences.edit();
                    editor.putInt("demo_counter_video", left);
                    // commit writes synchronously, so the reduced count is stored before the
                    // player starts.
                    editor.commit();
                    intent.putExtra("NUMBER_SHOW", left);
                }
                G.currentActivity.startActivity(intent);
            }
        });
    }
}
