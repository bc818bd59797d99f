/*
 * Binds a practice row whose list_name holds a numeric practice type id: the id is looked up in
 * the old or the current database, chosen by G.old_active, to get the title, and the page number
 * is shown in Persian digits. A click opens ActivityPracticeShow for the list id, unless the
 * G.xx() count check sends the user to DialogBuy instead.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Practice rows of one chapter. Without a purchase, each opening spends one of the trial views
 * that G.xx() counts; with none left, DialogBuy opens instead.
 */
public class AdapterPractice extends AdapterRow<ModelList> {

    public AdapterPractice(ArrayList<ModelList> arrayList) {
        super(arrayList);
    }

    @Override
    void fill(ViewGroup lytRow, TextView txtRowTitle, TextView txtRowSub, final ModelList item) {
        // Integer.parseInt throws if list_name is not a plain integer.
        int typeId = Integer.parseInt(item.getList_name());
        String typeName;
        // The database is opened and closed on every bind, so each row shown costs one lookup.
        if (G.old_active) {
            DatabaseAccessOld databaseAccessOld = DatabaseAccessOld.getInstance(G.context);
            databaseAccessOld.open();
            typeName = databaseAccessOld.getTypePractice(typeId);
            databaseAccessOld.close();
        } else {
            DatabaseAccess databaseAccess = DatabaseAccess.getInstance(G.context);
            databaseAccess.open();
            typeName = databaseAccess.getTypePractice(typeId);
            databaseAccess.close();
        }
        txtRowTitle.setText(typeName);
        txtRowSub.setText("صفحه " + G.toPersianDigits("" + item.getList_page()));

        lytRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(G.currentActivity, ActivityPracticeShow.class);
                intent.putExtra("PRACTICE_ID", item.getList_id());
                // Counting is skipped when G.x is true, or when G.old_active and G.xxxx() are both
                // true.
                if (!G.x && !(G.old_active && G.xxxx())) {
                    int n = G.xx();
                    // Only exactly 0 blocks; this dialog gets 0, 1 where the video adapter passes
                    // 0, 0.
                    if (n == 0) {
                        DialogBuy dialogBuy = new DialogBuy(G.currentActivity, 0, 1);
                        dialogBuy.show();
                        int width = (int) (G.context.getResources().getDisplayMetrics().widthPixels * 0.9);
                        int height = (int) (G.context.getResources().getDisplayMetrics().heightPixels * 0.9);
                        dialogBuy.getWindow().setLayout(width, height);
                        return;
                    }
                    // Reached only when n is not 0, before the activity starts. Example: n = 3
                    // passes NUMBER_SHOW 2.
                    G.xyx();
                    intent.putExtra("NUMBER_SHOW", n - 1);
                }
                G.currentActivity.startActivity(intent);
            }
        });
    }
}
