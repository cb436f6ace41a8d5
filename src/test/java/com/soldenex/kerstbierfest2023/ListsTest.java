package com.soldenex.kerstbierfest2023;

import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldenex.kerstbierfest2023.Data.BeerClient;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The beer lists in their sorts, and the search. */
public class ListsTest extends AppTest {

    private RecyclerView list(int id) {
        return current().getView().findViewById(id);
    }

    private static List<String> shown(RecyclerView list, int firstRow) {
        List<String> numbers = new ArrayList<>();
        for (int i = firstRow; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            numbers.add(row == null ? "?" : ((TextView) row.itemView.findViewById(R.id.detail_numberTextView)).getText().toString());
        }
        return numbers;
    }

    private void showsInOrder(String... numbers) {
        waitFor(() -> shown(list(R.id.alpha_list_view), 0).equals(Arrays.asList(numbers)));
    }

    @Test
    public void allListFollowsTheChosenSortAndATapOpensTheBeer() throws Exception {
        startServer(festivalBeers());
        BeerClient.getJSONFromServer(Uri.parse(server.url() + "setkerst.php?beerID=1&uuid=a&rating=3"));
        BeerClient.getJSONFromServer(Uri.parse(server.url() + "setkerst.php?beerID=3&uuid=a&rating=5"));
        startWithBeers(null);
        openDrawerEntry(ALL);
        assertEquals("All beers", activity.getTitle().toString());
        showsInOrder("1", "2", "3");
        Spinner sort = current().getView().findViewById(R.id.spinnerSort);
        sort.setSelection(1);
        showsInOrder("2", "3", "1");
        sort.setSelection(4);
        showsInOrder("1", "3", "2");
        sort.setSelection(5);
        showsInOrder("3", "1");

        TextView name = list(R.id.alpha_list_view).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.detail_nameTextView);
        assertEquals("Kerstbier draught", name.getText().toString());
        openRow(list(R.id.alpha_list_view), 1);
        assertTrue(current() instanceof DetailFragment);
        assertEquals("Zinnebir (draught)", text(R.id.beerName));
    }

    @Test
    public void statusListsSelectByUserStatusAndNeverShowBeer999() throws Exception {
        startWithBeers(festivalBeers().put(beer("999", "Test", "Test", 5, "blond", 999, "Test")));
        userData("1", "Y", 4, "");
        userData("2", "T", 0, "");
        openDrawerEntry(NOT_TASTED);
        showsInOrder("2", "3");
        openDrawerEntry(TASTED);
        showsInOrder("1");
        openDrawerEntry(WANTED);
        showsInOrder("2");
        ImageView status = list(R.id.alpha_list_view).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.detail_imageTag);
        assertEquals(R.drawable.ic_todo, shadowOf(status.getDrawable()).getCreatedFromResId());
        assertEquals("Wanted beers", activity.getTitle().toString());
    }

    @Test
    public void searchFindsDescriptionWordsCountsThemAndOpensTheBeerAlsoAfterATurn() throws Exception {
        startWithBeers(festivalBeers());
        openDrawerEntry(SEARCH);
        EditText text = current().getView().findViewById(R.id.search_text);
        RecyclerView results = list(R.id.search_list_view);

        text.setText("hoppy");
        current().getView().findViewById(R.id.search_button).performClick();
        waitFor(() -> shown(results, 1).equals(Arrays.asList("1", "3")));
        assertEquals("2 beers found", ((TextView) results.findViewHolderForAdapterPosition(0).itemView).getText().toString());

        text.setText("spiced");
        current().getView().findViewById(R.id.search_button).performClick();
        waitFor(() -> shown(results, 1).equals(Arrays.asList("3")));
        assertEquals("1 beer found", ((TextView) results.findViewHolderForAdapterPosition(0).itemView).getText().toString());

        // after the screen turns, the button still searches
        recreate();
        RecyclerView turned = list(R.id.search_list_view);
        ((EditText) current().getView().findViewById(R.id.search_text)).setText("malty");
        current().getView().findViewById(R.id.search_button).performClick();
        waitFor(() -> shown(turned, 1).equals(Arrays.asList("2")));

        openRow(turned, 1);
        assertEquals("Abbey Dubbel (draught)", text(R.id.beerName));
        assertEquals("malty", Utility.readFromPreferences(activity, "search", ""));
    }
}
