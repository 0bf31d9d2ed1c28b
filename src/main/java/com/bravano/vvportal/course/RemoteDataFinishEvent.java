package com.bravano.vvportal.course;

/** A course's content has been fetched from the server and saved. */
public class RemoteDataFinishEvent {
}
