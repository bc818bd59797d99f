/*
 * Shows a message as a long toast that uses the caller's view as its layout; the view must contain
 * a TextView with id text, which receives the message and font.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class MessageLog {
    public static void message(Context context, String _message, View _view) {

        TextView text = _view.findViewById(R.id.text);

        text.setTypeface(G.iranSansXMedium);
        text.setText(_message);

        Toast toast = new Toast(G.context);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(_view);
        toast.show();
    }
}
