/*
 * Builds a help screen with a changelog and a support QR code. Each version entry gets its title
 * and description from string resources and a release date from fixed values. onCreateView fills
 * the text views. onViewCreated then asks an activity-scoped view model for a QR bitmap that
 * encodes a mail message, and shows it in the image view when it arrives. formatDate turns a year,
 * a zero-based month and a day into text, using one formatter created per view.
 */
package com.albevo.wave_iptv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.albevo.wave_iptv.viewmodels.SettingsQrCodeViewModel;
import com.albevo.wavetvplayer.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.epg3.BitmapObserver;

import app.core.AppUtils;

/**
 * Holds no fields, so each view creation rebuilds all the text from resources.
 */
public class InfoHelpFragment extends Fragment {
    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container,
                                   Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_info_help, container, false);

        // One formatter is built per view creation and reused for every entry, so all dates share
        // one pattern.
        SimpleDateFormat df = AppUtils.createDateFormat(2, requireContext());

        TextView titleView = view.findViewById(R.id.tvInfoHelpTitle);
        TextView changelogTitle = view.findViewById(R.id.tvChangelogTitle);
        // These two headings are set without null checks, so the layout must contain both views.
        titleView.setText(getString(R.string.info_help_title));
        changelogTitle.setText(getString(R.string.info_help_changelog_title));

        {
            // Each entry looks up its three views and sets only those present, so a layout can
            // leave out any of this entry's views without a crash. Entries are written newest
            // first here, but their on-screen order depends only on the layout.
            TextView v24Title = view.findViewById(R.id.tvVersion24Title);
            TextView v24Desc = view.findViewById(R.id.tvVersion24Desc);
            TextView v24Date = view.findViewById(R.id.tvVersion24Date);
            if (v24Title != null) v24Title.setText(getString(R.string.info_help_version24_title));
            if (v24Desc != null) v24Desc.setText(getString(R.string.info_help_version24_desc));
            // Month arguments follow Calendar's zero-based numbering: 0 is January and 11 is
            // December.
            if (v24Date != null) v24Date.setText(formatDate(df, 2026, 9, 10));

            TextView v23Title = view.findViewById(R.id.tvVersion23Title);
            TextView v23Desc = view.findViewById(R.id.tvVersion23Desc);
            TextView v23Date = view.findViewById(R.id.tvVersion23Date);
            if (v23Title != null) v23Title.setText(getString(R.string.info_help_version23_title));
            if (v23Desc != null) v23Desc.setText(getString(R.string.info_help_version23_desc));
            if (v23Date != null) v23Date.setText(formatDate(df, 2026, 8, 22));

            TextView v22Title = view.findViewById(R.id.tvVersion22Title);
            TextView v22Desc = view.findViewById(R.id.tvVersion22Desc);
            TextView v22Date = view.findViewById(R.id.tvVersion22Date);
            if (v22Title != null) v22Title.setText(getString(R.string.info_help_version22_title));
            if (v22Desc != null) v22Desc.setText(getString(R.string.info_help_version22_desc));
            if (v22Date != null) v22Date.setText(formatDate(df, 2026, 8, 12));

            TextView v21Title = view.findViewById(R.id.tvVersion21Title);
            TextView v21Desc = view.findViewById(R.id.tvVersion21Desc);
            TextView v21Date = view.findViewById(R.id.tvVersion21Date);
            if (v21Title != null) v21Title.setText(getString(R.string.info_help_version21_title));
            if (v21Desc != null) v21Desc.setText(getString(R.string.info_help_version21_desc));
            if (v21Date != null) v21Date.setText(formatDate(df, 2026, 7, 30));

            TextView v20Title = view.findViewById(R.id.tvVersion20Title);
            TextView v20Desc = view.findViewById(R.id.tvVersion20Desc);
            TextView v20Date = view.findViewById(R.id.tvVersion20Date);
            if (v20Title != null) v20Title.setText(getString(R.string.info_help_version20_title));
            if (v20Desc != null) v20Desc.setText(getString(R.string.info_help_version20_desc));
            if (v20Date != null) v20Date.setText(formatDate(df, 2026, 7, 28));

            TextView v19Title = view.findViewById(R.id.tvVersion19Title);
            TextView v19Desc = view.findViewById(R.id.tvVersion19Desc);
            TextView v19Date = view.findViewById(R.id.tvVersion19Date);
            if (v19Title != null) v19Title.setText(getString(R.string.info_help_version19_title));
            if (v19Desc != null) v19Desc.setText(getString(R.string.info_help_version19_desc));
            if (v19Date != null) v19Date.setText(formatDate(df, 2026, 6, 10));

            TextView v18Title = view.findViewById(R.id.tvVersion18Title);
            TextView v18Desc = view.findViewById(R.id.tvVersion18Desc);
            TextView v18Date = view.findViewById(R.id.tvVersion18Date);
            if (v18Title != null) v18Title.setText(getString(R.string.info_help_version18_title));
            if (v18Desc != null) v18Desc.setText(getString(R.string.info_help_version18_desc));
            if (v18Date != null) v18Date.setText(formatDate(df, 2026, 5, 20));

            TextView v17Title = view.findViewById(R.id.tvVersion17Title);
            TextView v17Desc = view.findViewById(R.id.tvVersion17Desc);
            TextView v17Date = view.findViewById(R.id.tvVersion17Date);
            if (v17Title != null) v17Title.setText(getString(R.string.info_help_version17_title));
            if (v17Desc != null) v17Desc.setText(getString(R.string.info_help_version17_desc));
            if (v17Date != null) v17Date.setText(formatDate(df, 2026, 4, 23));

            TextView v16Title = view.findViewById(R.id.tvVersion16Title);
            TextView v16Desc = view.findViewById(R.id.tvVersion16Desc);
            TextView v16Date = view.findViewById(R.id.tvVersion16Date);
            if (v16Title != null) v16Title.setText(getString(R.string.info_help_version16_title));
            if (v16Desc != null) v16Desc.setText(getString(R.string.info_help_version16_desc));
            // The day must fit the given month; Calendar is lenient by default, so an out-of-range
            // day is not rejected but rolls into the next month.
            if (v16Date != null) v16Date.setText(formatDate(df, 2026, 2, 30));

            TextView v15Title = view.findViewById(R.id.tvVersion15Title);
            TextView v15Desc = view.findViewById(R.id.tvVersion15Desc);
            TextView v15Date = view.findViewById(R.id.tvVersion15Date);
            if (v15Title != null) v15Title.setText(getString(R.string.info_help_version15_title));
            if (v15Desc != null) v15Desc.setText(getString(R.string.info_help_version15_desc));
            if (v15Date != null) v15Date.setText(formatDate(df, 2026, 2, 9));

            TextView v14Title = view.findViewById(R.id.tvVersion14Title);
            TextView v14Desc = view.findViewById(R.id.tvVersion14Desc);
            TextView v14Date = view.findViewById(R.id.tvVersion14Date);
            if (v14Title != null) v14Title.setText(getString(R.string.info_help_version14_title));
            if (v14Desc != null) v14Desc.setText(getString(R.string.info_help_version14_desc));
            if (v14Date != null) v14Date.setText(formatDate(df, 2026, 1, 13));

            TextView v13Title = view.findViewById(R.id.tvVersion13Title);
            TextView v13Desc = view.findViewById(R.id.tvVersion13Desc);
            TextView v13Date = view.findViewById(R.id.tvVersion13Date);
            if (v13Title != null) v13Title.setText(getString(R.string.info_help_version13_title));
            if (v13Desc != null) v13Desc.setText(getString(R.string.info_help_version13_desc));
            // Index 0 in the month slot is the first month of the year, not an invalid value.
            if (v13Date != null) v13Date.setText(formatDate(df, 2026, 0, 23));

            TextView v12Title = view.findViewById(R.id.tvVersion12Title);
            TextView v12Desc = view.findViewById(R.id.tvVersion12Desc);
            TextView v12Date = view.findViewById(R.id.tvVersion12Date);
            if (v12Title != null) v12Title.setText(getString(R.string.info_help_version12_title));
            if (v12Desc != null) v12Desc.setText(getString(R.string.info_help_version12_desc));
            // Index 11 is the last valid month; 12 would roll over into the following year.
            if (v12Date != null) v12Date.setText(formatDate(df, 2025, 11, 20));

            TextView v11Title = view.findViewById(R.id.tvVersion11Title);
            TextView v11Desc = view.findViewById(R.id.tvVersion11Desc);
            TextView v11Date = view.findViewById(R.id.tvVersion11Date);
            if (v11Title != null) v11Title.setText(getString(R.string.info_help_version11_title));
            if (v11Desc != null) v11Desc.setText(getString(R.string.info_help_version11_desc));
            if (v11Date != null) v11Date.setText(formatDate(df, 2025, 10, 15));

            TextView v10Title = view.findViewById(R.id.tvVersion10Title);
            TextView v10Desc = view.findViewById(R.id.tvVersion10Desc);
            TextView v10Date = view.findViewById(R.id.tvVersion10Date);
            if (v10Title != null) v10Title.setText(getString(R.string.info_help_version10_title));
            if (v10Desc != null) v10Desc.setText(getString(R.string.info_help_version10_desc));
            if (v10Date != null) v10Date.setText(formatDate(df, 2025, 10, 2));

            TextView v9Title = view.findViewById(R.id.tvVersion9Title);
            TextView v9Desc = view.findViewById(R.id.tvVersion9Desc);
            TextView v9Date = view.findViewById(R.id.tvVersion9Date);
            if (v9Title != null) v9Title.setText(getString(R.string.info_help_version9_title));
            if (v9Desc != null) v9Desc.setText(getString(R.string.info_help_version9_desc));
            if (v9Date != null) v9Date.setText(formatDate(df, 2025, 9, 27));

            TextView v8Title = view.findViewById(R.id.tvVersion8Title);
            TextView v8Desc = view.findViewById(R.id.tvVersion8Desc);
            TextView v8Date = view.findViewById(R.id.tvVersion8Date);
            if (v8Title != null) v8Title.setText(getString(R.string.info_help_version8_title));
            if (v8Desc != null) v8Desc.setText(getString(R.string.info_help_version8_desc));
            if (v8Date != null) v8Date.setText(formatDate(df, 2025, 9, 18));

            TextView v7Title = view.findViewById(R.id.tvVersion7Title);
            TextView v7Desc = view.findViewById(R.id.tvVersion7Desc);
            TextView v7Date = view.findViewById(R.id.tvVersion7Date);
            if (v7Title != null) v7Title.setText(getString(R.string.info_help_version7_title));
            if (v7Desc != null) v7Desc.setText(getString(R.string.info_help_version7_desc));
            if (v7Date != null) v7Date.setText(formatDate(df, 2025, 9, 3));

            TextView v6Title = view.findViewById(R.id.tvVersion6Title);
            TextView v6Desc = view.findViewById(R.id.tvVersion6Desc);
            TextView v6Date = view.findViewById(R.id.tvVersion6Date);
            if (v6Title != null) v6Title.setText(getString(R.string.info_help_version6_title));
            if (v6Desc != null) v6Desc.setText(getString(R.string.info_help_version6_desc));
            if (v6Date != null) v6Date.setText(formatDate(df, 2025, 7, 29));

            // For these five older entries the title and description views are used without a
            // check, so the layout must define them; only their date views are optional.
            TextView v1Title = view.findViewById(R.id.tvVersion1Title);
            TextView v1Desc = view.findViewById(R.id.tvVersion1Desc);
            v1Title.setText(getString(R.string.info_help_version1_title));
            v1Desc.setText(getString(R.string.info_help_version1_desc));
            TextView v1Date = view.findViewById(R.id.tvVersion1Date);
            if (v1Date != null) v1Date.setText(formatDate(df, 2025, 6, 21));

            TextView v2Title = view.findViewById(R.id.tvVersion2Title);
            TextView v2Desc = view.findViewById(R.id.tvVersion2Desc);
            v2Title.setText(getString(R.string.info_help_version2_title));
            v2Desc.setText(getString(R.string.info_help_version2_desc));
            TextView v2Date = view.findViewById(R.id.tvVersion2Date);
            if (v2Date != null) v2Date.setText(formatDate(df, 2025, 6, 27));

            TextView v3Title = view.findViewById(R.id.tvVersion3Title);
            TextView v3Desc = view.findViewById(R.id.tvVersion3Desc);
            v3Title.setText(getString(R.string.info_help_version3_title));
            v3Desc.setText(getString(R.string.info_help_version3_desc));
            TextView v3Date = view.findViewById(R.id.tvVersion3Date);
            if (v3Date != null) v3Date.setText(formatDate(df, 2025, 6, 29));

            TextView v4Title = view.findViewById(R.id.tvVersion4Title);
            TextView v4Desc = view.findViewById(R.id.tvVersion4Desc);
            v4Title.setText(getString(R.string.info_help_version4_title));
            v4Desc.setText(getString(R.string.info_help_version4_desc));
            TextView v4Date = view.findViewById(R.id.tvVersion4Date);
            if (v4Date != null) v4Date.setText(formatDate(df, 2025, 7, 7));

            TextView v5Title = view.findViewById(R.id.tvVersion5Title);
            TextView v5Desc = view.findViewById(R.id.tvVersion5Desc);
            v5Title.setText(getString(R.string.info_help_version5_title));
            v5Desc.setText(getString(R.string.info_help_version5_desc));
            TextView v5Date = view.findViewById(R.id.tvVersion5Date);
            if (v5Date != null) v5Date.setText(formatDate(df, 2025, 7, 9));
        }

        return view;
    }

    /**
     * Returns the given calendar day as text in dateFormat's pattern and time zone.
     */
    public static String formatDate(SimpleDateFormat dateFormat, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear resets every field, including milliseconds, which the set call below leaves alone;
        // without it the current time's milliseconds would carry into the Date.
        calendar.clear();
        // Noon leaves twelve hours of slack, so a formatter whose time zone differs from the
        // default by less than that still shows the same day, whereas midnight could fall into the
        // previous day. For example, noon in a zone at UTC plus two, printed in UTC, is ten
        // o'clock on the same day.
        calendar.set(year, month, day, 12, 0, 0);
        // SimpleDateFormat instances are not thread-safe, so a shared dateFormat must be used from
        // only one thread at a time.
        return dateFormat.format(calendar.getTime());
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs after onCreateView has returned, so the image view is looked up in
        // the finished layout.
        ImageView ivSupportQr = view.findViewById(R.id.ivSupportQr);
        String subject = getString(R.string.info_help_email_subject);
        if (subject == null) {
            subject = "";
        }
        // In the MATMSG format semicolons separate fields, so any semicolon in the subject becomes
        // a comma; newlines become spaces and outer blanks are trimmed. For example, "Help;\nApp "
        // becomes "Help,\nApp ", then "Help, App ", then "Help, App".
        subject = subject.replace(";", ",").replace("\n", " ").trim();
        // The payload holds a recipient and the cleaned subject but no body, and the double
        // semicolon ends the message.
        String mailQrContent = "MATMSG:TO:help@support.example;SUB:" + subject + ";;";
        // Scoping the view model to the activity lets it outlive this fragment's view and be
        // shared with other fragments of the same activity.
        SettingsQrCodeViewModel viewModel = new ViewModelProvider(requireActivity()).get(SettingsQrCodeViewModel.class);
        // Observing with the view lifecycle owner stops delivery once the view is destroyed, so
        // the bitmap never reaches a detached ImageView; a recreated view subscribes again.
        viewModel.loadQrCode(512, mailQrContent).observe(getViewLifecycleOwner(), new BitmapObserver(ivSupportQr, 0));
    }
}
