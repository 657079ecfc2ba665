// Stand-in for the legacy Google ads SDK (com.google.ads), which no registry here serves.
package com.google.ads;

public class AdRequest {
}
