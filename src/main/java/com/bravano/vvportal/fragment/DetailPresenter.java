package com.bravano.vvportal.fragment;

/**
 * An optional helper that a detail page may bring along (BaseDetailFragment.getOptionalPresenter).
 */
public interface DetailPresenter {
}
