/*
 * Shows a list of languages inside a dialog fragment, each row with a flag and a label. Tapping a
 * row picks a locale from the row's position and stores a matching code under "LOCALE" in the
 * private "User" preferences. It then applies the new configuration to the fragment's resources,
 * closes the dialog and recreates the activity so screens reload their text. The label comes from
 * the supplied array, but the flag and locale are fixed per position, so the array's order decides
 * which label is paired with which flag and locale.
 */
package com.pridelor.qnet4u.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridelor.qnet4u.R;

import java.util.Locale;

public class LanguagesAdapter extends RecyclerView.Adapter<LanguagesAdapter.ViewHolder> {

    private DialogFragment fragment;
    private String[] languages;
    /**
     * One Configuration is kept for the adapter, and only its locale is changed on each tap before
     * it is applied.
     */
    private Configuration config = new Configuration();
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public LanguagesAdapter(String[] languages, DialogFragment fragment) {
        this.languages = languages;
        this.fragment = fragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_language_item, parent, false);
        // Loaded here rather than in the constructor because it needs the fragment's activity.
        // onClick relies on it, which works because a row can only be tapped after its holder was
        // created.
        preferences = fragment.getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Positions 0 to 6 each get a fixed flag; a position past 6 sets neither the icon nor the
        // label.
        switch (position) {
            case 0:
                holder.languageIcon.setImageResource(R.drawable.ic_flag_en);
                holder.languageLabel.setText(languages[position]);
                break;

            case 1:
                holder.languageIcon.setImageResource(R.drawable.ic_flag_ru);
                holder.languageLabel.setText(languages[position]);
                break;

            case 2:
                holder.languageIcon.setImageResource(R.drawable.ic_flag_fr);
                holder.languageLabel.setText(languages[position]);
                break;

            case 3:
                holder.languageIcon.setImageResource(R.drawable.ic_flag_ae);
                holder.languageLabel.setText(languages[position]);
                break;

            case 4:
                holder.languageIcon.setImageResource(R.drawable.ic_flag_ba);
                holder.languageLabel.setText(languages[position]);
                break;

            case 5:
                holder.languageIcon.setImageResource(R.drawable.ic_flag_tr);
                holder.languageLabel.setText(languages[position]);
                break;
            case 6:
                holder.languageIcon.setImageResource(R.drawable.ic_flag_de);
                holder.languageLabel.setText(languages[position]);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return languages.length;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private ImageView languageIcon;
        private TextView languageLabel;

        public ViewHolder(View itemView) {
            super(itemView);

            languageIcon = (ImageView) itemView.findViewById(R.id.language_icon);
            languageLabel = (TextView) itemView.findViewById(R.id.language_label);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            // Each tap opens a new editor; apply writes the choice asynchronously, and other
            // readers of the same preferences see it right away.
            editor = preferences.edit();

            // getAdapterPosition gives RecyclerView.NO_POSITION (-1) while the row is not laid
            // out, which falls to the default case and picks English.
            switch (getAdapterPosition()) {
                case 0:
                    config.locale = Locale.ENGLISH;
                    editor.putString("LOCALE", "EN");
                    editor.apply();
                    break;

                case 1:
                    config.locale = new Locale("ru");
                    editor.putString("LOCALE", "RU");
                    editor.apply();
                    break;

                case 2:
                    Log.d("Log", "Language: French");
                    config.locale = Locale.FRENCH;
                    editor.putString("LOCALE", "FR");
                    editor.apply();
                    break;

                case 3:
                    config.locale = new Locale("ar");
                    editor.putString("LOCALE", "AR");
                    editor.apply();
                    break;

                case 4:
                    config.locale = new Locale("in");
                    editor.putString("LOCALE", "IN");
                    editor.apply();
                    break;

                case 5:
                    config.locale = new Locale("tr");
                    editor.putString("LOCALE", "TR");
                    editor.apply();
                    break;

                case 6:
                    config.locale = Locale.GERMANY;
                    editor.putString("LOCALE", "DE");
                    editor.apply();
                    break;

                default:
                    config.locale = Locale.ENGLISH;
                    editor.putString("LOCALE", "EN");
                    editor.apply();
                    break;
            }

            // Passing null display metrics leaves the metrics unchanged, so only the locale
            // changes. Recreating afterwards makes the activity inflate its views again with the
            // new locale's strings.
            fragment.getResources().updateConfiguration(config, null);
            fragment.dismiss();

            fragment.getActivity().recreate();
        }
    }

}
