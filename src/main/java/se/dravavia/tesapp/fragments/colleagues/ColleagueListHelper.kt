/*
 * Turns colleague lists into list items, either as plain rows or as a group whose first colleague
 * also gives the header row.
 */
package se.dravavia.tesapp.fragments.colleagues

import se.dravavia.tesapp.data.models.ColleagueInfo

class ColleagueListHelper {
    companion object {
        /**
         * Wraps every colleague as a non-header item and keeps the input order.
         */
        fun fromColleagues(colleagueList: List<ColleagueInfo>): ArrayList<ColleagueItem> {
            val list = ArrayList<ColleagueItem>()

            for (it in colleagueList) {
                list.add(ColleagueItem(false, it))
            }
            return list
        }

        fun fromColleagueGroup(list: List<ColleagueInfo>?): ArrayList<ColleagueItem> {
            val colleagues = ArrayList<ColleagueItem>()
            // Null and empty input both give an empty list with no header.
            if (list == null || list.isEmpty()) {
                return colleagues
            }

            // The first colleague also serves as the group header entry
            colleagues.add(ColleagueItem(true, list[0]))
            // The loop starts again at index 0, so the first colleague appears twice, as header
            // and as row; three colleagues give four items.
            for (localColleagueInfo in list) {
                colleagues.add(ColleagueItem(false, localColleagueInfo))
            }
            return colleagues
        }
    }
}
