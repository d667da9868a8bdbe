package se.dravavia.tesapp.fragments.colleagues

import se.dravavia.tesapp.data.models.ColleagueInfo

/**
 * isHeader marks an entry that heads a group rather than a plain colleague row.
 */
class ColleagueItem(val isHeader: Boolean, val colleagueInfo: ColleagueInfo)
