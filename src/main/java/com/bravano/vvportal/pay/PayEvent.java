package com.bravano.vvportal.pay;

/** A purchase went through: what it opens is to be shown again. */
public class PayEvent {
}
