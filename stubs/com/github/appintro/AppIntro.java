// Stand-in for com.github.appintro.AppIntro (AppIntro library), which Maven Central does not
// serve: the ready-to-use intro screen. All of its work is in AppIntroBase.
package com.github.appintro;

public class AppIntro extends AppIntroBase {
}
