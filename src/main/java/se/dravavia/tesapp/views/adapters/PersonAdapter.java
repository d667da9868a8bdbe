/*
 * Person list adapter over Realm data that shows each person's name and address, an optional
 * section letter, and lock, tag and camera icons. The section letter comes from letterIndex, which
 * maps each uppercased first letter to the first person with that letter in the current data, so
 * the letter shows only on that person's row. filter narrows the data with a Realm query built on
 * the stored collection. updateData swaps in new data, re-applies any active filter and rebuilds
 * the index. Subclasses supply only the row icon.
 */
package se.dravavia.tesapp.views.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.realm.OrderedRealmCollection;
import io.realm.Case;
import io.realm.RealmModel;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import se.dravavia.android.network.dtos.LockDto;
import se.dravavia.dm80app.R;
import se.dravavia.tesapp.util.StringUtils;
import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.views.personinfo.BatteryIcons;

public abstract class PersonAdapter extends RealmAdapter {
    private boolean showSectionLetters;
    private boolean showLockInfo;
    private boolean showCamera;
    /**
     * Read by bindPerson and buildLetterIndex; the index follows a change only after the next
     * filter or updateData.
     */
    public boolean useLastNameFirst;

    private HashMap<String, Person> letterIndex = new HashMap<>();
    private String filterText;
    /**
     * Persons marked inactive in their rows, matched with equals through contains; null means
     * none.
     */
    private List<Person> inactivePersons;

    public PersonAdapter(Context context, boolean showCamera) {
        // Starts without data, so no index is built and createQuery returns null until updateData
        // supplies results.
        this(context, null, null, true, true, showCamera);
    }

    public PersonAdapter(Context context, RealmResults<Person> data, List<Person> inactivePersons,
                         boolean sectionLetters, boolean showLockInfo, boolean showCamera) {
        super(context, data);
        showSectionLetters = sectionLetters;
        this.showLockInfo = showLockInfo;
        this.inactivePersons = inactivePersons;
        useLastNameFirst = false;
        this.showCamera = showCamera;

        if (data != null) {
            buildLetterIndex();
        }
    }

    @Override
    protected void bindItem(RealmModel item, Object holder, int position) {
        bindPerson(( Person ) item, ( PersonHolder ) holder, position);
    }

    protected void bindPerson(Person person, PersonHolder personHolder, int position) {
        String name;
        if (useLastNameFirst) {
            // Last name first: a person with first name A and last name B shows as "B A".
            name = String.format("%s %s", person.getLastName(), person.getFirstName());
        } else {
            name = person.getName();
        }

        // Appends the localized inactive marker in parentheses, giving "<name> (<marker>)".
        if (inactivePersons != null && inactivePersons.contains(person)) {
            name = String.format("%s (%s)", name, context.getString(R.string.person_inactive));
        }

        personHolder.titleView.setText(name);

        // Sets the address
        if (!TextUtils.isEmpty(person.getAddress())) {
            personHolder.subtitleView.setVisibility(View.VISIBLE);
            personHolder.subtitleView.setText(person.getAddress());
        } else {
            personHolder.subtitleView.setVisibility(View.GONE);
        }

        if (showSectionLetters) {
            // First letter of the displayed name. With last name first this is the last name's
            // letter, the same key buildLetterIndex uses, and the inactive suffix never changes
            // it.
            String letter = name.substring(0, 1).toUpperCase(Locale.US);
            Person person1 = letterIndex.get(letter);

            // Shown only for the first person in the data with this letter; every other row hides
            // it, which also clears a letter left on a recycled row.
            if (person1 != null && person1.equals(person)) {
                personHolder.sectionLetter.setText(letter);
                personHolder.sectionLetter.setVisibility(View.VISIBLE);
            } else {
                personHolder.sectionLetter.setVisibility(View.GONE);
            }
        }

        if (showLockInfo) {
            // All icons are hidden first because rows are recycled; only the checks below turn
            // them back on.
            personHolder.sharedLockIcon.setVisibility(View.GONE);
            personHolder.personalLockIcon.setVisibility(View.GONE);
            personHolder.medicalLockIcon.setVisibility(View.GONE);
            personHolder.nfcTagIcon.setVisibility(View.GONE);
            personHolder.cameraIcon.setVisibility(View.GONE);

            // Sets the lock icons, shared and personal locks show their worst battery status
            LockDto.BatteryStatus sharedBatteryStatus = LockDto.BatteryStatus.OK;
            LockDto.BatteryStatus personalBatteryStatus = LockDto.BatteryStatus.OK;

            for (LockInfo lock : person.getLocks()) {
                LockDto.BatteryStatus batteryStatus = lock.getBattStatus();

                if (lock.isGateLock()) {
                    // A higher ordinal counts as worse, so the running maximum is kept: OK, then a
                    // worse status, then OK stays at the worse one. The icon is set again after
                    // each such lock, so the last call shows that maximum.
                    if (batteryStatus.ordinal() > sharedBatteryStatus.ordinal()) {
                        sharedBatteryStatus = batteryStatus;
                    }
                    BatteryIcons.showBatteryIcon(sharedBatteryStatus, personHolder.sharedLockIcon, 516);
                } else if (lock.getDeviceType() == 8) {
                    // Medical locks keep no running maximum: each one shows its own status, so the
                    // last such lock in the list decides the icon.
                    BatteryIcons.showBatteryIcon(batteryStatus, personHolder.medicalLockIcon, 354);
                } else {
                    if (batteryStatus.ordinal() > personalBatteryStatus.ordinal()) {
                        personalBatteryStatus = batteryStatus;
                    }
                    BatteryIcons.showBatteryIcon(personalBatteryStatus, personHolder.personalLockIcon, 236);
                }
            }

            if (!TextUtils.isEmpty(person.getRFID())
                    || !TextUtils.isEmpty(person.getRFIDSecond())) {
                personHolder.nfcTagIcon.setVisibility(View.VISIBLE);
            }

            // The camera icon needs both the person's camera flag and this adapter's showCamera
            // setting.
            if (person.isHasCamera() && showCamera) {
                personHolder.cameraIcon.setVisibility(View.VISIBLE);
            }

        }

    }

    public final void filter(String name) {
        // Stored before the query is built, so a later updateData can re-apply it even when no
        // query can be made now.
        filterText = name;
        String[] parts = name.split(" ");

        // Capitalize each part of the filter text
        for (int i = 0; i < parts.length; i++) {
            parts[i] = StringUtils.capitalize(parts[i]);
        }

        RealmQuery<Person> query = createQuery();

        if (query == null) {
            return;
        }

        for (String part : parts) {
            // One condition per part over Name, Address, SSN and AlarmCode. Only AlarmCode is
            // compared without Case.INSENSITIVE.
            query.beginGroup()
                    .contains("Name", part, Case.INSENSITIVE)
                    .or()
                    .contains("Address", part, Case.INSENSITIVE)
                    .or()
                    .contains("SSN", part, Case.INSENSITIVE)
                    .or()
                    .contains("AlarmCode", part)
                    .endGroup();
        }

        // Realm joins the groups with AND, so a two-word filter keeps only persons where each word
        // matches at least one of the four fields.
        RealmResults<Person> realmResults = query.findAll();

        // Uses the RealmResults overload, so the stored collection stays the base for the next
        // filter.
        updateData(realmResults);

        buildLetterIndex();
    }

    public final void updateData(RealmResults<Person> data, List<Person> inactivePersons) {
        this.inactivePersons = inactivePersons;
        // The cast picks the overload that also replaces the stored collection, so the filter
        // below queries the new data.
        super.updateData((OrderedRealmCollection) data);

        if (filterText != null) {
            filter(filterText);
        }

        buildLetterIndex();
    }

    private void buildLetterIndex() {
        if (showSectionLetters) {
            letterIndex.clear();

            // Walks the current data in order, so the first person per letter in that order is the
            // one that gets the letter.
            for (Person person : (List<Person>) adapterData) {
                String name;
                if (useLastNameFirst) {
                    name = person.getLastName();
                } else {
                    name = person.getName();
                }
                String letter = name.substring(0, 1).toUpperCase(Locale.US);
                if (!letterIndex.containsKey(letter)) {
                    letterIndex.put(letter, person);
                }
            }
        }
    }

    @Override
    protected final Object createHolder(View view) {
        PersonHolder holder = new PersonHolder();
        holder.sectionLetter = ( TextView ) view.findViewById(R.id.section_letter);
        holder.titleView = ( TextView ) view.findViewById(R.id.title);
        holder.subtitleView = ( TextView ) view.findViewById(R.id.subtitle);
        holder.iconView = ( ImageView ) view.findViewById(R.id.icon);
        holder.iconView.setImageResource(getIconResource());

        holder.sharedLockIcon = ( ImageView ) view.findViewById(R.id.shared_lock);
        holder.personalLockIcon = ( ImageView ) view.findViewById(R.id.personal_lock);
        holder.medicalLockIcon = ( ImageView ) view.findViewById(R.id.madical_lock);
        holder.nfcTagIcon = view.findViewById(R.id.nfc_tag);
        holder.cameraIcon = view.findViewById(R.id.camera);

        return holder;
    }

    protected abstract int getIconResource();

    public static final class PersonHolder {
        public TextView sectionLetter;
        public TextView titleView;
        public TextView subtitleView;
        public ImageView iconView;

        ImageView sharedLockIcon;
        ImageView personalLockIcon;
        ImageView medicalLockIcon;

        View nfcTagIcon;
        View cameraIcon;
    }
}
