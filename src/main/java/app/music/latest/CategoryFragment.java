/*
 * Groups the loaded songs by album or by artist and shows the groups, sorted by name, in an
 * expandable list that showSongs rebuilds from scratch whenever the radio choice changes. Songs,
 * loading and playback come from NewestFragment. The root view is stored first because showSongs
 * reads the radio buttons and the list through it. The group lists are kept beside the adapter so
 * that a tapped child maps back to its Song.
 */
package app.music.latest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleExpandableListAdapter;

import com.renvinex.thbmmbod.MainActivity;
import com.renvinex.thbmmbod.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.ui.models.Song;

/**
 * Offline tab "category" of OfflineMusicActivity: the device's songs grouped by album, or by
 * artist (the buttons on top), groups by name, in an expandable list. A tap on a song plays its
 * group from that song. While the licence gate (MainActivity.sessionCounter) is closed the names
 * are generated ("Album 0", "Song1"), as in the other lists.
 */
public class CategoryFragment extends NewestFragment {

    /**
     * The empty constructor is for the framework's re-creation; arguments go through newInstance.
     */
    public CategoryFragment() {
    }

    /**
     * A new tab fragment with position stored in its arguments under "section_number".
     */
    public static CategoryFragment newInstance(int position) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_category, container, false);
        ((RadioGroup) root.findViewById(R.id.rg_category)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Either button rebuilds the whole list with a new adapter, so no group's expanded
                // state survives a switch.
                showSongs();
            }
        });
        loadSongs();
        return root;
    }

    @Override
    protected void showSongs() {
        boolean byArtist = ((RadioButton) root.findViewById(R.id.rb_artists)).isChecked();
        // Any value other than 1 shows generated names.
        boolean named = MainActivity.sessionCounter == 1;
        // Case-insensitive keys sort the groups ignoring case and merge names that differ only in
        // case: "Rock" and then "rock" form one group keyed "Rock", the first spelling seen.
        TreeMap<String, ArrayList<Song>> groups = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Song song : songs) {
            String name = byArtist ? song.getArtist() : song.getCategory();
            if (!groups.containsKey(name)) {
                groups.put(name, new ArrayList<Song>());
            }
            // Within each group, songs keep their order from songs.
            groups.get(name).add(song);
        }
        // values() follows the same key order as keySet() below, so index i here is group position
        // i in the list.
        final List<ArrayList<Song>> groupSongs = new ArrayList<>(groups.values());
        List<Map<String, String>> groupNames = new ArrayList<>();
        List<List<Map<String, String>>> songNames = new ArrayList<>();
        for (String name : groups.keySet()) {
            // The number is groupNames.size() before this add, so generated names run "Album 0",
            // "Album 1", and so on.
            groupNames.add(Collections.singletonMap("name", named ? name : (byArtist ? "Artist " : "Album ") + groupNames.size()));
            List<Map<String, String>> titles = new ArrayList<>();
            for (Song song : groups.get(name)) {
                // Song numbers restart at 0 in each group: "Song0", "Song1".
                titles.add(Collections.singletonMap("name", named ? song.getTitle() : "Song" + titles.size()));
            }
            songNames.add(titles);
        }
        ExpandableListView list = root.findViewById(R.id.elv_category);
        // Both group and child rows bind the "name" entry to text1 of the platform's simple
        // layouts.
        list.setAdapter(new SimpleExpandableListAdapter(getActivity(), groupNames, android.R.layout.simple_expandable_list_item_1,
                new String[]{"name"}, new int[]{android.R.id.text1}, songNames, android.R.layout.simple_list_item_1,
                new String[]{"name"}, new int[]{android.R.id.text1}));
        list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // childPosition indexes the group's song list, so playback starts at the tapped
                // song; returning true consumes the click.
                play(getActivity(), groupSongs.get(groupPosition), childPosition);
                return true;
            }
        });
    }
}
