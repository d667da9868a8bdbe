/*
 * Declares nothing of its own and only types requests as ItemListView.
 */
package se.dravavia.tesapp.messages

interface ActionRequest : ItemListView
