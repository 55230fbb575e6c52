/*
 * Enumerates seventeen sound effects for wrong answers, bonuses, coin and revelation counters,
 * jokers, menu selection, round results, swipes, timers and tutorial boxes. The constants carry no
 * codes, so only their names and ordinal() identify them.
 */
package com.torbenor.fightlist.enums;

public enum HWMSoundType {

    kSoundTypeAnswerWrong,
    kSoundTypeAssiduityBonus,
    kSoundTypeBonusClick,
    kSoundTypeIncrementationCoin,
    kSoundTypeIncrementationRevelation,
    kSoundTypeJokerAnswer,
    kSoundTypeJokerRevelation,
    kSoundTypeJokerTime,
    kSoundTypeMenuSelection,
    kSoundTypeResult1Point,
    kSoundTypeResult2Points,
    kSoundTypeResult3Points,
    kSoundTypeRestulsVictory,
    kSoundTypeRoundSwipe,
    kSoundTypeTimerEnd,
    kSoundTypeTimerMetronome,
    kSoundTypeTutorialBox
}
