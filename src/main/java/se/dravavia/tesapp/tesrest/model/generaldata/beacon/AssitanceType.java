package se.dravavia.tesapp.tesrest.model.generaldata.beacon;

/**
 * Kind of assistance alarm; the ordinal is sent as assistanceType.
 */
public enum AssitanceType {
    ALARM_ASSISTANCE, DEPARTMENT_ASSISTANCE
}
