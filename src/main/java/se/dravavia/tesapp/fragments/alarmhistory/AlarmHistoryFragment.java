/*
 * Shows two alarm lists fed by a presenter: the main list holds completed alarms and the busy list
 * holds rejected ones. The base fragment calls injectDependencies, getLayoutId and initViews, and
 * initViews creates one adapter per list. showAlarmPair later replaces the contents of both.
 * Tapping a row in the main list opens AlarmDetailDialog for that alarm, while the busy list has
 * no click handler.
 */
package se.dravavia.tesapp.fragments.alarmhistory;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.base.BaseActivity;
import se.dravavia.tesapp.data.models.Alarm;
import se.dravavia.tesapp.navigation.FragmentComponent;
import se.dravavia.tesapp.fragments.base.FlaggedPresenterFragment;
import se.dravavia.tesapp.callbacks.AuxPresenter;
import se.dravavia.tesapp.messages.AlarmPairView;

public class AlarmHistoryFragment extends FlaggedPresenterFragment<AuxPresenter, AlarmPairView>
        implements AlarmPairView
{
    private ListView busyListView;
    private ListView listView;
    private AlarmHistoryItemAdapter busyAdapter;
    private AlarmHistoryItemAdapter historyAdapter;

    @Override
    public final void injectDependencies(FragmentComponent fragmentComponent) {
        fragmentComponent.inject(this);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_alarm_history;
    }

    @Override
    public final void initViews(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.list);
        // Each list has its own empty view, shown while its adapter holds no items.
        listView.setEmptyView(rootView.findViewById(R.id.emptyview));

        busyListView = (ListView) rootView.findViewById(R.id.busy_list);
        busyListView.setEmptyView(rootView.findViewById(R.id.empty));

        historyAdapter = new AlarmHistoryItemAdapter(getActivity());
        listView.setAdapter(historyAdapter);
        listView.setOnItemClickListener((parent, view, position, id) ->
                onAlarmClicked(parent, view, position, id));

        busyAdapter = new AlarmHistoryItemAdapter(getActivity());
        busyListView.setAdapter(busyAdapter);
    }

    private void onAlarmClicked(AdapterView parent, View view, int position, long id) {
        // The position indexes historyAdapter, which matches because only listView gets this click
        // listener.
        new AlarmDetailDialog((BaseActivity) getActivity(), (Alarm) historyAdapter.getItem(position))
                .show2();
    }

    @Override
    public final String getScreenName() {
        return "Alarm History";
    }

    @Override
    public final void showAlarmPair(List<Alarm> completed, List<Alarm> rejected) {
        // Clearing before addAll makes each call replace rather than append; two calls with 3
        // completed alarms leave 3 rows, not 6.
        historyAdapter.clear();
        historyAdapter.addAll(completed);

        busyAdapter.clear();
        busyAdapter.addAll(rejected);
    }
}
