/*
 * Drives the recycler list of pending alarm tiles. Each row has two faces, the alarm card and an
 * undo panel, and binding picks one from alarm.isSwiped(). Swiping a card left hides it, reports
 * the swipe to AlarmActionListener and shows the undo panel; undo reports the swipe as cleared,
 * and reject hands the alarm to the listener. Tapping a card that is not yet accepted reports
 * acceptance. A tile whose time reads as "now" blinks while on screen.
 */
package se.dravavia.tesapp.fragments.alarmlist;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import se.dravavia.android.network.dtos.AlarmStatus;
import se.dravavia.dm80app.R;
import se.dravavia.tesapp.data.models.Alarm;
import se.dravavia.tesapp.domain.Dm80Feature;
import se.dravavia.tesapp.domain.FeatureManager;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.util.DateHelper;

/**
 * Adapter handling alarm tiles in a recyclerview
 */
public final class AlarmQueueAdapter extends RecyclerView.Adapter {
    /**
     * Listens to button actions for alarm actions.
     */
    public interface AlarmActionListener {
        /**
         * Reached from a card tap only while the alarm is not Accepted and a listener is set.
         */
        void onAlarmAccepted(Alarm alarm);

        /**
         * Called with true on swipe and false on undo; binding shows the undo panel from
         * alarm.isSwiped(), so this is where that state is handed over.
         */
        void setAlarmSwiped(Alarm alarm, boolean swiped);

        void onAlarmRejected(Alarm alarm);
    }

    /**
     * View holder for alarm tiles. Mainly reserves and caches views for quicker lookup
     */
    public static final class AlarmViewHolder extends RecyclerView.ViewHolder {
        /**
         * Card and undo panel are two faces of one row; binding and the swipe handlers show one
         * and hide the other.
         */
        View cardView;
        View undoLayout;

        TextView nameView;
        TextView ssnView;
        TextView typeView;
        TextView departmentView;
        View colorView;
        TextView timeView;

        TextView undoButton;
        TextView rejectButton;

        TextView ownerView;
        TextView alarmTypeView;

        public AlarmViewHolder(View view) {
            super(view);

            cardView = view.findViewById(R.id.card_include);
            undoLayout = view.findViewById(R.id.undo);

            timeView = (TextView) cardView.findViewById(R.id.time);
            nameView = (TextView) cardView.findViewById(R.id.name);
            ssnView = (TextView) cardView.findViewById(R.id.social_security_nbr);
            typeView = (TextView) cardView.findViewById(R.id.alarm_type);
            colorView = cardView.findViewById(R.id.alarm_color);
            departmentView = (TextView) cardView.findViewById(R.id.department_name);
            undoButton = (TextView) undoLayout.findViewById(R.id.undo_button);
            rejectButton = (TextView) undoLayout.findViewById(R.id.reject);
            ownerView = (TextView) undoLayout.findViewById(R.id.larm_owner);
            alarmTypeView = (TextView) undoLayout.findViewById(R.id.alarmType);
        }

        /**
         * Clears the blinking alpha animation started in onViewAttachedToWindow; on a view with no
         * animation clearAnimation does nothing.
         */
        public final void stopAnimation() {
            if (this.timeView != null) {
                this.timeView.clearAnimation();
            }
        }
    }

    /**
     * Handles swiping actions on alarm tiles
     */
    final class SwipeCallback extends ItemTouchHelper.SimpleCallback {
        @Override
        public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder
                viewHolder, RecyclerView.ViewHolder viewHolder1) {
            // The constructor allows dragging up or down, but refusing every move keeps rows from
            // being reordered.
            return false;
        }

        @Override
        public final void onSwiped(RecyclerView.ViewHolder holder, int direction) {
            View cardView = holder.itemView.findViewById(R.id.card_include);
            cardView.setVisibility(View.GONE);
            // getAdapterPosition gives the row's current index in alarms, so the alarm still
            // matches the swiped row after earlier inserts or removals.
            listener.setAlarmSwiped(alarms.get(holder.getAdapterPosition()),
                    true);
            View undoLayout = holder.itemView.findViewById(R.id.undo);
            TextView ownerView = (TextView) holder.itemView.findViewById(R.id.larm_owner);
            TextView alarmTypeView = (TextView) holder.itemView.findViewById(R.id.alarmType);
            Button rejectButton = (Button) holder.itemView.findViewById(R.id.reject);
            Button undoButton = (Button) holder.itemView.findViewById(R.id.undo_button);
            ownerView.setText(alarms.get(holder.getAdapterPosition()).getPersonNameOrCode());
            alarmTypeView.setText(alarms.get(holder.getAdapterPosition()).getTypeDescription());
            rejectButton.setOnClickListener(view -> onRejectClicked(holder, view));
            undoButton.setOnClickListener(view -> onUndoClicked(holder, undoLayout, cardView,
                    view));
            undoLayout.setVisibility(View.VISIBLE);

            // Rebinds every row, and onBindViewHolder redraws each from alarm.isSwiped().
            notifyDataSetChanged();
        }

        @Override
        public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // A row whose undo panel is showing returns no swipe directions, so it cannot be
            // swiped a second time.
            if (viewHolder.itemView.findViewById(R.id.undo).isShown()) {
                return 0;
            } else {
                return super.getSwipeDirs(recyclerView, viewHolder);
            }
        }

        private void onUndoClicked(RecyclerView.ViewHolder holder, View undoLayout, View cardView,
                                   View view) {
            // clearView resets the translation the swipe left on the row's view, so the card
            // reappears in place rather than off screen.
            clearView(recyclerView, holder);
            undoLayout.setVisibility(View.GONE);
            cardView.setVisibility(View.VISIBLE);
            listener.setAlarmSwiped(alarms.get(holder.getAdapterPosition()),
                    false);
            notifyDataSetChanged();
        }

        public SwipeCallback() {
            // The first argument sets drag directions and the second swipe directions, so only a
            // leftward swipe reaches onSwiped.
            super(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                    ItemTouchHelper.LEFT);
        }

        private void onRejectClicked(RecyclerView.ViewHolder holder, View view) {
            listener.onAlarmRejected(alarms.get(holder.getAdapterPosition()));
        }
    }

    private final Context context;
    private final SessionUserPrefs loginManager;
    AlarmActionListener listener;
    List<Alarm> alarms;
    private RecyclerView recyclerView;
    private FeatureManager featureManager;

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // A new ItemTouchHelper is attached each time the adapter joins a RecyclerView, and the
        // view is kept for the clearView call in the undo handler.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new SwipeCallback());
        itemTouchHelper.attachToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_alarm, parent, false);
        return new AlarmViewHolder(v);
    }

    @Override
    public final int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Both branches set the visibility of card and undo panel because holders are reused between
     * rows in different states.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AlarmViewHolder alarmViewHolder = (AlarmViewHolder) holder;

        Alarm alarm = alarms.get(position);

        if (alarm.isSwiped()) {
            alarmViewHolder.cardView.setVisibility(View.GONE);
            alarmViewHolder.undoLayout.setVisibility(View.VISIBLE);
            alarmViewHolder.ownerView.setText(alarm.getPersonNameOrCode());
            alarmViewHolder.alarmTypeView.setText(alarm.getTypeDescription());
            alarmViewHolder.rejectButton.setOnClickListener(view -> onRejectClicked(alarmViewHolder
                    , view));
            alarmViewHolder.undoButton.setOnClickListener(view -> onUndoClicked(alarmViewHolder,
                    view));
        } else {
            alarmViewHolder.undoLayout.setVisibility(View.GONE);
            alarmViewHolder.cardView.setVisibility(View.VISIBLE);

            String name = alarm.getPersonName();
            alarmViewHolder.ssnView.setVisibility(View.VISIBLE);

            // With a null or empty person name, the code takes the name line and the second line
            // is hidden.
            if (TextUtils.isEmpty(name)) {
                alarmViewHolder.nameView.setText(alarm.getCode());
                alarmViewHolder.ssnView.setVisibility(View.GONE);
            } else {
                alarmViewHolder.nameView.setText(name);
                // The second line shows the SSN only when the ShowSSN feature is on and the SSN is
                // non-empty; otherwise it repeats the code.
                if (featureManager.isDm80FeatureEnabled(Dm80Feature.ShowSSN) && !TextUtils.isEmpty
                        (alarm.getSSN())) {
                    alarmViewHolder.ssnView.setText(alarm.getSSN());
                } else {
                    alarmViewHolder.ssnView.setText(alarm.getCode());
                }
            }

            alarmViewHolder.typeView.setText(alarm.getTypeDescription());
            // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
            // IllegalArgumentException for text it cannot parse.
            alarmViewHolder.colorView.setBackgroundColor(Color.parseColor(alarm.getColor()));
            // The "now" text passed here is the same string onViewAttachedToWindow compares
            // against to decide whether the time blinks.
            alarmViewHolder.timeView.setText(DateHelper.formatRelativeTime(alarm.getTimeReceived(),
                    context.getString(R.string.now)));

            // An accepted alarm is drawn at 75% opacity, made non-clickable and stops blinking.
            if (alarm.getStatus().equals(AlarmStatus.Accepted)) {
                alarmViewHolder.cardView.setAlpha(0.75f);
                alarmViewHolder.cardView.setClickable(false);
                alarmViewHolder.stopAnimation();
            } else {
                alarmViewHolder.cardView.setAlpha(1f);
                // Setting a click listener also makes the card clickable again, undoing
                // setClickable(false) left by an accepted alarm earlier bound to this holder.
                alarmViewHolder.cardView.setOnClickListener(view -> onAcceptClicked(alarm,
                        alarmViewHolder, view));
            }
        }
    }

    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        AlarmViewHolder alarmViewHolder = (AlarmViewHolder) holder;
        super.onViewDetachedFromWindow(alarmViewHolder);
        // Stopping on detach keeps the endless blink from running on a view that left the screen
        // and may be rebound to another alarm.
        alarmViewHolder.stopAnimation();
    }

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        AlarmViewHolder alarmViewHolder = (AlarmViewHolder) holder;
        super.onViewAttachedToWindow(alarmViewHolder);

        // Blinks only while the time text equals the "now" string. Alpha rises from 0 to 1 in 400
        // ms and then reverses, so one full blink takes 800 ms after a 20 ms start delay. It
        // repeats until stopAnimation.
        if (alarmViewHolder.timeView.getText().toString().equals(context.getString(R.string.now))) {
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(400);
            anim.setStartOffset(20);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);

            if (alarmViewHolder.timeView != null) {
                alarmViewHolder.timeView.startAnimation(anim);
            }
        } else {
            alarmViewHolder.stopAnimation();
        }
    }

    private void onAcceptClicked(Alarm alarm, AlarmViewHolder holder, View view) {
        // Without a listener a tap does nothing and the tile keeps blinking.
        if (listener != null) {
            listener.onAlarmAccepted(alarm);
            holder.stopAnimation();
        }
    }

    @Override
    public final int getItemCount() {
        // Until an alarm list is set, the adapter reports no rows.
        return alarms != null ? alarms.size() : 0;
    }

    /**
     * Reject handler for rows bound in the swiped state rather than freshly swiped; it also finds
     * the alarm by current adapter position.
     */
    private void onRejectClicked(AlarmViewHolder holder, View view) {
        listener.onAlarmRejected(alarms.get(holder.getAdapterPosition()));
    }

    public AlarmQueueAdapter(Context context, FeatureManager featureManager,
                             SessionUserPrefs loginManager) {
        this.context = context;
        this.featureManager = featureManager;
        this.loginManager = loginManager;
    }

    /**
     * Undo for rows bound in the swiped state: it restores the card, reports the swipe as cleared
     * and rebinds every row.
     */
    private void onUndoClicked(AlarmViewHolder holder, View view) {
        holder.undoLayout.setVisibility(View.GONE);
        holder.cardView.setVisibility(View.VISIBLE);
        listener.setAlarmSwiped(alarms.get(holder.getAdapterPosition()), false);
        notifyDataSetChanged();
    }
}
