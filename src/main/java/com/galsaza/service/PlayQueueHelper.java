package com.galsaza.service;

public class PlayQueueHelper {
}
