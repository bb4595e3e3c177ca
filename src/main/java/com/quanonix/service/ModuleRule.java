/*
 * Policy and delete flag for one module type inside a record.
 */
package com.quanonix.service;

class ModuleRule
{

    String policy;
    boolean delete;
    final QueryManager owner;

    ModuleRule(QueryManager querymanager)
    {
        owner = querymanager;
        delete = false;
    }
}
