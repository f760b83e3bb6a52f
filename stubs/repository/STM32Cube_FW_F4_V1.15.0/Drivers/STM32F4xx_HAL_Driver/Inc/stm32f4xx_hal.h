/* stm32f4xx_hal.h: HAL core of the example firmware package V1.15.0 */
