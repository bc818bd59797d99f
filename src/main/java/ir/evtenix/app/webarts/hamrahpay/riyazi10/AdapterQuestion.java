package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Sample-question and pamphlet rows: a tap downloads the PDF in list_url (or reopens the copy
 * already saved under the item id) and shows it.
 */
public class AdapterQuestion extends AdapterRow<ModelList> {

    public AdapterQuestion(ArrayList<ModelList> arrayList) {
        super(arrayList);
    }

    @Override
    void fill(ViewGroup lytRow, TextView txtRowTitle, TextView txtRowSub, final ModelList item) {
        txtRowTitle.setText(item.getList_name());
        txtRowSub.setText("دانلود");

        lytRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (G.isNetworkAvailableWithToast(G.currentActivity)) {
                    G.goDownloadNew(item.getList_url(), "" + item.getList_id(), item.getList_name());
                }
            }
        });
    }
}
