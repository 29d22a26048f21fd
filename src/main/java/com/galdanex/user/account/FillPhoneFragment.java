package com.galdanex.user.account;

/**
 * Fills in the mobile of an account that has none: the same form as changing it.
 */
public class FillPhoneFragment extends ChangeMobileFragment {
}
