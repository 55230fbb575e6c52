/*
 * Classifies the rows of a stats list, from profile header to spacer.
 */
package com.torbenor.fightlist.enums;

public enum HWMStatsCellType {


    kTypeProfileHeader,
    kTypePerformance,
    kTypeAnswers,
    kTypeRanking,
    kTypeOpponents,
    kTypeHeaderCell,
    kTypeSpace
}
