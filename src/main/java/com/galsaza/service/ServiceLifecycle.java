package com.galsaza.service;

public class ServiceLifecycle {
}
