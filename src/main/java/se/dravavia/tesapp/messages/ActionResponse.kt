/*
 * Declares nothing of its own and only types responses as ItemListView.
 */
package se.dravavia.tesapp.messages

interface ActionResponse : ItemListView
