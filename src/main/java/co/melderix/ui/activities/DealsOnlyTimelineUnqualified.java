package co.melderix.ui.activities;

import co.melderix.activities.DealsOnlyTimeline;

/**
 * The deal timeline of an unqualified lead; DealsOnlyTimeline loads it from the unqualified
 * endpoint for this class.
 */
public class DealsOnlyTimelineUnqualified extends DealsOnlyTimeline {
}
