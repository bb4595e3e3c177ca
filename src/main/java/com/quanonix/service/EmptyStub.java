package com.quanonix.service;

/**
 * Declares no members, so there is nothing to construct or call on it beyond Object.
 */
class EmptyStub {

}
