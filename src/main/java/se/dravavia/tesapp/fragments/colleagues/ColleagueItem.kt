/*
 * Pairs a colleague with a flag that marks the entry as a header row.
 */
package se.dravavia.tesapp.fragments.colleagues

import se.dravavia.tesapp.data.models.ColleagueInfo

class ColleagueItem(@JvmField val isHeader: Boolean, @JvmField val colleagueInfo: ColleagueInfo)
