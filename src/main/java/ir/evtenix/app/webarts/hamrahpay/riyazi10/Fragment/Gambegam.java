/*
 * Shows the chapter grid for the current book. On creating its view it builds an AdapterChapter
 * over the shared static chapters list. It then opens one of two database helpers, chosen by
 * G.old_active, calls getChapter on it and closes it, before attaching the adapter to the grid.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ir.evtenix.app.webarts.hamrahpay.riyazi10.AdapterChapter;
import ir.evtenix.app.webarts.hamrahpay.riyazi10.DatabaseAccess;
import ir.evtenix.app.webarts.hamrahpay.riyazi10.DatabaseAccessOld;
import ir.evtenix.app.webarts.hamrahpay.riyazi10.G;
import ir.evtenix.app.webarts.hamrahpay.riyazi10.ModelChapter;
import ir.evtenix.app.webarts.hamrahpay.riyazi10.R;

import java.util.ArrayList;

public class Gambegam extends Fragment {

    //adapter
    public static ArrayList<ModelChapter> chapters = new ArrayList<>();
    ArrayAdapter<ModelChapter> listViewAdapter;

    //db
    DatabaseAccess databaseAccess;
    DatabaseAccessOld databaseAccessOld;

    //field
    GridView grdChapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gambegam, container, false);

        grdChapter = view.findViewById(R.id.grdChapter);
        // The adapter wraps the static list itself, so the grid shows whatever that list holds
        // when it is drawn, and every instance of this fragment shares it.
        listViewAdapter = new AdapterChapter(chapters);

        // G.old_active picks the helper; both branches open before the query and close after it,
        // so no helper is left open once the view is built.
        if(G.old_active){
            //db
            databaseAccessOld = DatabaseAccessOld.getInstance(G.context);
            databaseAccessOld.open();
            databaseAccessOld.getChapter();
            databaseAccessOld.close();

        }else{
            //db
            databaseAccess = DatabaseAccess.getInstance(G.context);
            databaseAccess.open();
            databaseAccess.getChapter();
            databaseAccess.close();
        }

        grdChapter.setAdapter(listViewAdapter);

        return view;
    }

}
