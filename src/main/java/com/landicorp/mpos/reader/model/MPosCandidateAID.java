package com.landicorp.mpos.reader.model;

/**
 * One application (AID) offered for selection on an EMV card; AidSelection holds a list of them.
 */
public class MPosCandidateAID {
}
