package com.teldavik.vpn.ui.theme

// Те же цвета под именами, которые импортируют экраны (в своём файле: иначе геттеры совпадут в JVM)
val russianRed = RussianRed
val russianGold = RussianGold
val greenConnected = GreenConnected
val orangeConnecting = OrangeConnecting
val darkBackground = DarkBackground
val cardBackground = CardBackground
val surfaceLight = SurfaceLight
val textPrimary = TextPrimary
val textSecondary = TextSecondary
