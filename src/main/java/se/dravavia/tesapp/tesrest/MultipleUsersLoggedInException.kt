package se.dravavia.tesapp.tesrest

/**
 * Is thrown when there is more than one user logged in.
 */
class MultipleUsersLoggedInException(val phoneNumber: String) : RuntimeException("User with phone number: $phoneNumber logged in")
