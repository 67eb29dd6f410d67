/*
 * Error raised for failed requests, carrying a message for the caller.
 */
package com.example.asnapp.data

class ApiException(message: String) : Exception(message)
