// Stand-in for the Kuaishou SDK's AdTemplateBase: an ad template, passed through only.
package com.kwad.sdk.protocol.model;

public class AdTemplateBase {
}
