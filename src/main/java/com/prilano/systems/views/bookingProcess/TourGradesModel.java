package com.prilano.systems.views.bookingProcess;

/**
 * A tour grade of the booking page; the activity only declares a field of this type.
 */
public class TourGradesModel {
}
