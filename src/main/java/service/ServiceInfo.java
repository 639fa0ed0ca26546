package service;

/** Gives the name of a service. */
public interface ServiceInfo {
    String getServiceName();
}
